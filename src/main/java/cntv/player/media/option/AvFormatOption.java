/*
 * Describes one named option as a pair of string name and value.
 */
package cntv.player.media.option;

public interface AvFormatOption {
    String getName();
    String getValue();
}
