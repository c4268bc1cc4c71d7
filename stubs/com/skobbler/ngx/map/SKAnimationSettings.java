// Stand-in for the Skobbler SDK's SKAnimationSettings: how an annotation appears.
package com.skobbler.ngx.map;

public enum SKAnimationSettings { ANIMATION_NONE }
