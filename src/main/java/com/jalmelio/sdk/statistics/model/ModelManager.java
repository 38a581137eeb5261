/*
 * Holds one current ModelEntity and moves it between memory and ModelStorage. report hands the
 * whole manager to a ReportStrategy, which must be set first.
 */
package com.jalmelio.sdk.statistics.model;

import com.google.gson.Gson;
import com.jalmelio.sdk.statistics.model.report.ReportStrategy;
import com.jalmelio.sdk.statistics.model.storage.ModelStorage;

public class ModelManager {
    private ModelEntity current;
    private ModelStorage storage;
    private ReportStrategy reporter;

    public ModelManager(ModelStorage storage) {
        this.storage = storage;
    }

    public void setEntity(ModelEntity entity) {
        this.current = entity;

        // json, id and timestamp are transient, so the cached JSON never contains an older json
        // string.
        String json = new Gson().toJson(current)   ;
        current.setJson(json);
    }

    public ModelEntity getEntity() {
        return this.current;
    }

    public void setReporter(ReportStrategy reporter) {
        this.reporter = reporter;
    }

    public void report() {
        reporter.report(this);
    }

    public boolean loadEntity(int index) {
        current = storage.query(index);
        return null != current;
    }

    public boolean saveCurrent() {
        // Deletes the stored row with current's id and returns the storage result.
        return storage.delete(current.getId());
    }

    public int getCount() {
        return storage.count();
    }

    public void markSent() {
        current.getBase().status = 1;

        String json = new Gson().toJson(current);
        current.setJson(json);

        // Inserts a new row rather than updating the old one, so the stored copy gets a fresh id;
        // status 1 is carried inside the JSON.
        storage.insert(current);
    }
}
