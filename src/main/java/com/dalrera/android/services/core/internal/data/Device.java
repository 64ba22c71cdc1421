/*
 * Holds a snapshot of device hardware, storage and identifiers as nullable fields that Gson maps
 * to the JSON names given in @SerializedName. Every field has a getter and a setter. The copy
 * constructor duplicates an instance field by field, so a caller can change the copy without
 * touching the source.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapping object used in webservice usage
 */
public class Device {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("manufacturer")
    private String manufacturer;
    /**
     * lastReboot and version are kept as strings exactly as received or set; nothing here parses
     * or checks their format.
     */
    @Expose
    @SerializedName("lastReboot")
    private String lastReboot;
    @Expose
    @SerializedName("version")
    private String version;
    /**
     * Sizes use boxed Long, so an absent value stays null instead of reading as 0 MB. ramInMb,
     * totalSpaceInMb and freeSpaceInMb are independent, and nothing here checks that free space is
     * no more than total space.
     */
    @Expose
    @SerializedName("ramInMb")
    private Long ramInMb;
    @Expose
    @SerializedName("processor")
    private String processor;
    @Expose
    @SerializedName("totalSpaceInMb")
    private Long totalSpaceInMb;
    @Expose
    @SerializedName("freeSpaceInMb")
    private Long freeSpaceInMb;
    @Expose
    @SerializedName("playServicesVersion")
    private String playServicesVersion;
    @Expose
    @SerializedName("adId")
    private String adId;
    @Expose
    @SerializedName("macAddress")
    private String macAddress;

    @Nullable
    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    @Nullable
    public Long getFreeSpaceInMb() {
        return freeSpaceInMb;
    }

    public void setFreeSpaceInMb(Long freeSpaceInMb) {
        this.freeSpaceInMb = freeSpaceInMb;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getLastReboot() {
        return lastReboot;
    }

    public void setLastReboot(String lastReboot) {
        this.lastReboot = lastReboot;
    }

    @Nullable
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Nullable
    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Nullable
    public String getPlayServicesVersion() {
        return playServicesVersion;
    }

    public void setPlayServicesVersion(String playServicesVersion) {
        this.playServicesVersion = playServicesVersion;
    }

    @Nullable
    public String getProcessor() {
        return processor;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    @Nullable
    public Long getRamInMb() {
        return ramInMb;
    }

    public void setRamInMb(Long ramInMb) {
        this.ramInMb = ramInMb;
    }

    @Nullable
    public Long getTotalSpaceInMb() {
        return totalSpaceInMb;
    }

    public void setTotalSpaceInMb(Long totalSpaceInMb) {
        this.totalSpaceInMb = totalSpaceInMb;
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Leaves every field null. Gson can use this constructor to create an instance before filling
     * its fields by reflection.
     */
    public Device() {
    }

    /**
     * Copies all twelve fields by reference; String and Long values are immutable, so the two
     * objects never share anything that can change. When a field is added it must be added here
     * too, or the copy will silently leave that field null.
     */
    public Device(@NonNull Device o) {
        this.id = o.id;
        this.name = o.name;
        this.manufacturer = o.manufacturer;
        this.lastReboot = o.lastReboot;
        this.version = o.version;
        this.ramInMb = o.ramInMb;
        this.processor = o.processor;
        this.totalSpaceInMb = o.totalSpaceInMb;
        this.freeSpaceInMb = o.freeSpaceInMb;
        this.playServicesVersion = o.playServicesVersion;
        this.adId = o.adId;
        this.macAddress = o.macAddress;
    }

    @Override
    public String toString() {
        return "";
    }
}
