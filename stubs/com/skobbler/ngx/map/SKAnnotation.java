// Stand-in for the Skobbler SDK's SKAnnotation: a marker with a unique id, a type and a location.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {
    public int uniqueID;
    public int annotationType;
    public SKCoordinate location;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public void setAnnotationType(int annotationType) {
        this.annotationType = annotationType;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }
}
