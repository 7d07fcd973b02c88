package io.realm;

import android.content.Context;

import java.io.File;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): names the store. Nothing is
 * written to the path; it only tells stores apart.
 */
public final class RealmConfiguration {

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {

        private final File folder;
        private String fileName = "default.realm";

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
            this.folder = context.getFilesDir();
        }

        public Builder name(String filename) {
            this.fileName = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, fileName).getAbsolutePath());
        }
    }
}
