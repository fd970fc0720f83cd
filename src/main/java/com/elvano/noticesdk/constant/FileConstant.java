/*
 * Names a cache directory and the image file names the notice screens load, all as compile-time
 * string constants.
 */
package com.elvano.noticesdk.constant;

public class FileConstant {

    /**
     * Starts with a separator, so it is appended to a base path rather than used on its own.
     */
    public static final String ZIP_DIR = "/notice/cache/resource";

    public static final String BACKGROUND                       = "background.png";
    public static final String DELETE                           = "delete.png";
    public static final String CLOSE                            = "close.png";
    public static final String TAB                              = "tab.png";
    public static final String TAB_SELECTED                     = "tab_selected.png";
    public static final String TEXT_BACKGROUND                  = "text-background.png";
    /**
     * These come in unselected and selected pairs. The _WITH_TEXT pair is a separate image set
     * with its own names, not a suffix rule, so a new variant needs its own constants.
     */
    public static final String NOT_SHOW                         = "notshow.png";
    public static final String NOT_SHOW_SELECT                  = "notshow_select.png";
    public static final String NOT_SHOW_WITH_TEXT               = "notips_text.png";
    public static final String NOT_SHOW_SELECT_WITH_TEXT        = "notips_text_selected.png";

    public static final String GAME_BACKGROUND                  = "gamebackground.png";

}
