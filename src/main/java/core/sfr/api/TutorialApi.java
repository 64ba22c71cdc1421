package core.sfr.api;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;

import com.dalrera.android.services.core.sfr.api.data.Tutorial;

import java.util.List;

/**
 * Facade to retrieve tutorial resource
 */

public interface TutorialApi {

    /**
     * Obtenir les informations de tutoriels
     *
     * @param filterIfPhone  indique s'il faut filtrer les tutoriels (uniquement ceux disponibles pour les smartphones).
     * @return informations des tutoriels
     */
    LiveData<List<Tutorial>> getTutorials(boolean filterIfPhone);

    /**
     * Obtenir l'image associée à un tutoriel
     *
     * @param tutorial Informations associées à un tutoriel
     * @return l'image du tutoriel associé
     */
    LiveData<Bitmap> getPicture(Tutorial tutorial);
}
