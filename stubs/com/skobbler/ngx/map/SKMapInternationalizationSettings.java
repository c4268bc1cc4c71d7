// Stand-in for the Skobbler SDK's SKMapInternationalizationSettings: label languages and options.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKMaps;

public class SKMapInternationalizationSettings {
    public SKMaps.SKLanguage primaryLanguage, fallbackLanguage;
    public SKMapInternationalizationOption firstLabelOption, secondLabelOption;
    public boolean showBothLabels;

    public enum SKMapInternationalizationOption { MAP_INTERNATIONALIZATION_OPTION_INTL, MAP_INTERNATIONALIZATION_OPTION_LOCAL }

    public void setPrimaryLanguage(SKMaps.SKLanguage language) {
        this.primaryLanguage = language;
    }

    public void setFallbackLanguage(SKMaps.SKLanguage language) {
        this.fallbackLanguage = language;
    }

    public void setFirstLabelOption(SKMapInternationalizationOption option) {
        this.firstLabelOption = option;
    }

    public void setSecondLabelOption(SKMapInternationalizationOption option) {
        this.secondLabelOption = option;
    }

    public void setShowBothLabels(boolean showBothLabels) {
        this.showBothLabels = showBothLabels;
    }
}
