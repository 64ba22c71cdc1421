/*
 * The public final field holds the list exactly as given. The reference is fixed, but the list
 * itself can still change.
 */
package com.dalrera.android.tv.v2.model;

import com.dalrera.android.tv.v2.model.content.Program;
import java.util.List;

/**
 * Programmes of a channel over a period.
 */
public class EpgGrid {

    public final List<Program> programs;

    public EpgGrid(List<Program> programs) {
        this.programs = programs;
    }
}
