/*
 * Converts between the Recording model and the NpvrRecordEntity rows kept by Room, and folds a
 * list of SettingsEntity key/value rows into a Tolerance. toEntity and toModel copy the same field
 * pairs in opposite directions, so a recording written through one and read back through the other
 * keeps each value in its original model field. The list methods apply these converters element by
 * element. Null input raises nothing here: a null recording gives an empty entity, a null entity
 * gives a model built with no fields set, and a null list gives an empty list.
 */
package com.dalrera.android.tv.v2.persistence.npvr;

import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;
import com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrRecordEntity;
import com.dalrera.android.tv.v2.persistence.npvr.entity.SettingsEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class NpvrMapper {

    // -- Props

    private static final Logger LOGGER = LoggerFactory.getLogger(NpvrMapper.class);

    /**
     * Each model field lands in an entity column of a different name (title goes to recordingId,
     * subject to serviceId, producer to title). toModel reverses exactly these pairs, so a change
     * to one method has to be mirrored in the other.
     */
    public static NpvrRecordEntity toEntity(Recording program) {
        NpvrRecordEntity entity = new NpvrRecordEntity();

        if (program != null) {
            entity.setRecordingId(program.getTitle());
            entity.setServiceId(program.getSubject());
            // The description is stored as the diffusion id, and toModel reads it back from there.
            entity.setDiffusionId(program.getDescription());
            entity.setTitle(program.getProducer());
            entity.setShortSynopsis(program.getCategory());
            entity.setLongSynopsis(program.getActors());
            entity.setEpgId(program.getProgramId());
            entity.setBeginTimestamp(program.getStartTime());
            entity.setEndTimestamp(program.getEndTime());
            entity.setUrlImage(program.getImageUrl());
            entity.setNpvrStreamData(program.getChannelInfo());

            // Both states are stored as the lowercase form of toString, which is the text toModel
            // later hands to fromLabel to rebuild them. A null broadcast state leaves
            // recordingState unset.
            if (program.getBroadcastState() != null) {
                entity.setRecordingState(program.getBroadcastState().toString().toLowerCase());
            }
            if (program.getOrigin() != null) {
                entity.setRecordingStatus(program.getOrigin().toString().toLowerCase());
            } else {
                entity.setRecordingStatus(Recording.Origin.LOCAL.toString().toLowerCase());
            }
        }

        return entity;
    }

    /**
     * A null element still adds one empty entity, because toEntity accepts null, so the output
     * always has the same size as the input.
     */
    public static List<NpvrRecordEntity> toEntityList(List<Recording> programs) {
        List<NpvrRecordEntity> entities = new ArrayList<>();

        if (programs != null) {
            for (Recording program : programs) {
                entities.add(toEntity(program));
            }
        }

        return entities;
    }

    public static List<Recording> toModelList(List<NpvrRecordEntity> npvrRecordEntities) {
        List<Recording> programs = new ArrayList<>();

        if (npvrRecordEntities != null) {
            for (NpvrRecordEntity npvrRecordEntity : npvrRecordEntities) {
                programs.add(toModel(npvrRecordEntity));
            }
        }

        return programs;
    }

    /**
     * fromLabel receives the raw stored text, which is null when toEntity had no broadcast state
     * to store.
     */
    public static Recording toModel(NpvrRecordEntity npvrRecordEntity) {
        Recording.Builder builder = Recording.builder();

        if (npvrRecordEntity != null) {
            builder.setTitle(npvrRecordEntity.getRecordingId())
                    .setSubject(npvrRecordEntity.getServiceId())
                    .setDescription(npvrRecordEntity.getDiffusionId())
                    .setProducer(npvrRecordEntity.getTitle())
                    .setCategory(npvrRecordEntity.getShortSynopsis())
                    .setActors(npvrRecordEntity.getLongSynopsis())
                    .setProgramId(npvrRecordEntity.getEpgId())
                    .setStartTime(npvrRecordEntity.getBeginTimestamp())
                    .setEndTime(npvrRecordEntity.getEndTimestamp())
                    .setImageUrl(npvrRecordEntity.getUrlImage())
                    .setChannelInfo(npvrRecordEntity.getNpvrStreamData())
                    .setBroadcastState(Recording.BroadcastState.fromLabel(npvrRecordEntity.getRecordingState()))
                    .setOrigin(Recording.Origin.fromLabel(npvrRecordEntity.getRecordingStatus()));
        }

        return builder.build();
    }

    /**
     * Each known key fills one Tolerance field: remaining time goes to maxValue, maximum time to
     * minValue, start margin to lowerDelta and end margin to upperDelta. Unknown keys are ignored.
     * If a key appears twice, the setter is called again with the later row's value.
     */
    public static Tolerance toSettings(List<SettingsEntity> settingsEntityList) {
        Tolerance.Builder builder = Tolerance.builder();

        if (settingsEntityList != null) {
            for (SettingsEntity settingsEntity : settingsEntityList) {
                if (TextUtils.equals(settingsEntity.getKey(), NpvrRepositoryImpl.KEY_REMAINING_TIME)) {
                    builder.setMaxValue(settingsEntity.getValue());
                } else if (TextUtils.equals(settingsEntity.getKey(), NpvrRepositoryImpl.KEY_MAXIMUM_TIME)) {
                    builder.setMinValue(settingsEntity.getValue());
                } else if (TextUtils.equals(settingsEntity.getKey(), NpvrRepositoryImpl.KEY_START_MARGIN)) {
                    builder.setLowerDelta(settingsEntity.getValue());
                } else if (TextUtils.equals(settingsEntity.getKey(), NpvrRepositoryImpl.KEY_END_MARGIN)) {
                    builder.setUpperDelta(settingsEntity.getValue());
                }
            }
        }

        return builder.build();
    }
}
