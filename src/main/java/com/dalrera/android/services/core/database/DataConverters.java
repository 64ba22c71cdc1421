/*
 * Converts the app's data objects and Android Bundles to JSON strings and back with Gson, so that
 * entity fields of these types can be stored in text columns. Each method builds a new Gson
 * instance on every call, so the converters keep no state between calls. Only the Bundle pair
 * registers BundleTypeAdapterFactory; every other type uses Gson's default field mapping. Each
 * type's toJson and fromJson methods must keep the same Gson setup, or text already stored may not
 * read back.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.room.TypeConverter;
import android.os.Bundle;

import com.dalrera.android.services.common.api.data.Trigger;
import com.dalrera.android.services.common.api.data.UserProfile;
import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataConverters {

    private static final Logger LOG = LoggerFactory.getLogger(DataConverters.class);

    // ///////////////////////////////////////////////////////////////////
    // Json ->
    // ///////////////////////////////////////////////////////////////////

    @TypeConverter
    public static Application applicationFromJson(String json) {
        // When the column holds null, this returns null, because Gson returns null for a null
        // input string. Gson maps the JSON onto the class's fields, so changing those fields
        // changes how rows already stored are read.
        return new GsonBuilder().create().fromJson(json, Application.class);
    }

    @TypeConverter
    public static Bundle bundleFromJson(String json) {
        // This registers the same adapter factory as bundleToJson, so the JSON format that factory
        // writes is the format read back here.
        return new GsonBuilder().registerTypeAdapterFactory(new BundleTypeAdapterFactory()).create().fromJson(json, Bundle.class);
    }

    @TypeConverter
    public static Device deviceFromJson(String json) {
        return new GsonBuilder().create().fromJson(json, Device.class);
    }

    @TypeConverter
    public static Network networkFromJson(String json) {
        return new GsonBuilder().create().fromJson(json, Network.class);
    }

    @TypeConverter
    public static Os osFromJson(String json) {
        return new GsonBuilder().create().fromJson(json, Os.class);
    }

    @TypeConverter
    public static Trigger triggerFromJson(String json) {
        return new GsonBuilder().create().fromJson(json, Trigger.class);
    }

    @TypeConverter
    public static UserProfile userProfileFromJson(String json) {
        return new GsonBuilder().create().fromJson(json, UserProfile.class);
    }

    // ///////////////////////////////////////////////////////////////////
    // -> Json
    // ///////////////////////////////////////////////////////////////////

    @TypeConverter
    public static String applicationToJson(Application application) {
        // Gson writes a null argument as the text null, and the matching fromJson method reads
        // that text back as null.
        return new GsonBuilder().create().toJson(application);
    }

    @TypeConverter
    public static String deviceToJson(Device device) {
        return new GsonBuilder().create().toJson(device);
    }

    @TypeConverter
    public static String triggerToJson(Trigger trigger) {
        return new GsonBuilder().create().toJson(trigger);
    }

    @TypeConverter
    public static String osToJson(Os os) {
        return new GsonBuilder().create().toJson(os);
    }

    @TypeConverter
    public static String networkToJson(Network network) {
        return new GsonBuilder().create().toJson(network);
    }

    @TypeConverter
    public static String userProfileToJson(UserProfile userProfile) {
        return new GsonBuilder().create().toJson(userProfile);
    }

    @TypeConverter
    public static String bundleToJson(Bundle bundle) {
        // This must stay paired with bundleFromJson's Gson setup, because the factory, not Gson's
        // default mapping, decides the stored form of a Bundle.
        return new GsonBuilder().registerTypeAdapterFactory(new BundleTypeAdapterFactory()).create().toJson(bundle);
    }
}
