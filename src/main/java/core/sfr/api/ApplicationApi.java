package core.sfr.api;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Nullable;

import com.dalrera.android.services.core.sfr.api.data.Application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Document ids and device types are plain strings; the nested annotations only list the known
 * values.
 */
public interface ApplicationApi {

    /**
     * Obtenir les informations des applications natives et boutiques.
     *
     * @return informations des applications natives et boutiques
     */
    LiveData<List<Application>> getApplications();

    /**
     * @return document contents
     * @deprecated use {@link ApplicationApi#getDocument(String,String,String)}
     */
    @Deprecated
    LiveData<String> getCgu();

    /**
     * @return document contents
     * @deprecated use {@link ApplicationApi#getDocument(String,String,String)}
     */
    @Deprecated
    LiveData<String> getMentions();

    /**
     * Obtenir un document dans une device type globalement.
     * @param deviceType device type to which the document apply
     * @param documentId rechercher un document selon son identifiant ( exemple: cgu, mentions, licenses)
     * @return document contents for provided document using default locale
     */
    LiveData<String> getDocument(String deviceType, String documentId);

    /**
     * Obtenir un document dans une device type avec une locale donnée.
     * @param deviceType device type to which the document apply see {@link DeviceType}
     * @param documentId rechercher un document selon son identifiant ( exemple: cgu, mentions, licenses) see {@link DocumentType}
     * @param locale     la locale des documents
     * @return document contents for provided document in provided locale
     */
    LiveData<String> getDocument(String deviceType, String documentId, @Nullable String locale);

    /**
     * Source-retention constants for documentId; they do not exist at runtime, so other strings
     * still compile.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DocumentType {
        String CGU = "cgu";
        String MENTIONS = "mentions";
        String LICENSES = "licenses";
    }

    /**
     * Source-retention constants for deviceType; mobile and tv are the only values listed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceType {
        String MOBILE = "mobile";
        String TV = "tv";
    }
}
