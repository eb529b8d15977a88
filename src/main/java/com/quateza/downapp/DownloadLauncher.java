/*
 * Collects download parameters through a Builder and starts DownloadActivity from a Fragment for a
 * result. The Intent extras use DownloadActivity's keys, so the two classes must agree on them. A
 * caller builds with `new Builder(fragment)`, chains the setters, calls build(), then
 * startDownloadActivity().
 */
package com.quateza.downapp;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class DownloadLauncher {
    private Builder builder;
    /**
     * The request code passed to startActivityForResult. The fragment's onActivityResult receives
     * it when DownloadActivity finishes.
     */
    public static final int REQUEST_CODE = 229 ;

    public void startDownloadActivity() {
        // The Intent uses the fragment's context, so the fragment must be attached when this is
        // called.
        Intent intent = new Intent(builder.fragment.getContext(),DownloadActivity.class);
        intent.putExtra(DownloadActivity.EXTRA_URL,builder.url);
        intent.putExtra(DownloadActivity.EXTRA_TITLE,builder.title);
        intent.putExtra(DownloadActivity.EXTRA_FORCE,builder.force);
        // Descriptions may be null if never set. DownloadActivity then reads a null list.
        intent.putStringArrayListExtra(DownloadActivity.EXTRA_DOWNLOAD_DESCRIPTION,builder.descriptions);
        builder.fragment.startActivityForResult(intent,REQUEST_CODE);
    }

    private DownloadLauncher(Builder builder) {
        this.builder = builder;

    }

    /**
     * Fields left unset stay null, and force stays false, when build() is called. Each setter
     * returns the same Builder so calls can chain.
     */
    public static class Builder {

        private String appName;
        private String title;
        private String url;
        private boolean force;
        private ArrayList<String> descriptions;
        private Fragment fragment;

        public Builder(Fragment fragment) {
            this.fragment = fragment;

        }


        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setDescriptions(ArrayList<String> descriptions) {
            this.descriptions = descriptions;
            return this;
        }

        public DownloadLauncher build() {
            return new DownloadLauncher(this);
        }

    }
}
