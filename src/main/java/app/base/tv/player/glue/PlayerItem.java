/*
 * Gives the title and subtitle that describe the item being played.
 */
package app.base.tv.player.glue;

/**
 * What the controls row describes: the title and subtitle of the item being played.
 */
public interface PlayerItem {

    CharSequence getTitle();

    CharSequence getSubtitle();
}
