// Stand-in for the Skobbler SDK's SKMapViewStyle: a style folder and its style file.
package com.skobbler.ngx.map;

public class SKMapViewStyle {
    public final String resourceFolderPath;
    public final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }
}
