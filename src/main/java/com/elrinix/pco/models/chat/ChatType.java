/*
 * Holds one chat type's id, type, title, source app name and preferred-app settings as a BaseModel
 * whose id is a string. Setting the id stores it both locally and through BaseModel, so the
 * superclass sees the same value that getId returns. A parent passed in is ignored, so a ChatType
 * never records one.
 */
package com.elrinix.pco.models.chat;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class ChatType extends BaseModel {

    private String id;
    private String type;

    private String defaultPreferredApp;

    private String preferredApp;

    /**
     * Starts as an empty mutable list, but setPreferredAppOptions replaces it with the caller's
     * list reference, which may be null.
     */
    private List<String> preferredAppOptions = new ArrayList<>();

    private String sourceAppName;

    private String title;

    public String getDefaultPreferredApp() {
        return defaultPreferredApp;
    }

    public String getId() {
        return id;
    }

    public String getPreferredApp() {
        return preferredApp;
    }

    public List<String> getPreferredAppOptions() {
        return preferredAppOptions;
    }

    public String getSourceAppName() {
        return sourceAppName;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setDefaultPreferredApp(String defaultPreferredApp) {
        this.defaultPreferredApp = defaultPreferredApp;
    }

    /**
     * Passes the id up to BaseModel before keeping the local copy, so both places hold the same
     * value; skipping super.setId would leave BaseModel without the id.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Deliberately discards the argument, so calling this has no effect on the model.
     */
    @Override
    public void setParent(Parent parent) {
        //NO OP
    }

    /**
     * Always reports true, which matches the String-typed id field.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setPreferredApp(String preferredApp) {
        this.preferredApp = preferredApp;
    }

    public void setPreferredAppOptions(List<String> preferredAppOptions) {
        this.preferredAppOptions = preferredAppOptions;
    }

    public void setSourceAppName(String sourceAppName) {
        this.sourceAppName = sourceAppName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ChatType{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", defaultPreferredApp='" + defaultPreferredApp + '\'' +
                ", preferredApp='" + preferredApp + '\'' +
                ", preferredAppOptions=" + preferredAppOptions +
                ", sourceAppName='" + sourceAppName + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
