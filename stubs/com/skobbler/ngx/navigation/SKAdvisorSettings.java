// Stand-in for the Skobbler SDK's SKAdvisorSettings: where and how navigation advice is given.
package com.skobbler.ngx.navigation;

public class SKAdvisorSettings {
    public String advisorConfigPath, resourcePath, advisorVoice;
    public SKAdvisorLanguage language;
    public SKAdvisorType advisorType;

    /**
     * Only English here; the Skobbler SDK has more advisor languages.
     */
    public enum SKAdvisorLanguage { LANGUAGE_EN }

    public enum SKAdvisorType { TEXT_TO_SPEECH }

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }
}
