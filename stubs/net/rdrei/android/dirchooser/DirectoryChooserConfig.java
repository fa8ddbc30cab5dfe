/*
 * Stand-in for the app's own copy of net.rdrei.android.dirchooser.DirectoryChooserConfig (a fork
 * of the DirectoryChooser library that adds an SD card option). The published library 3.2 has no
 * hasSDCard / SDCardPath. Written from FavoritesSettingsFragment, the only caller; see
 * DirectoryChooserFragment.
 */
package net.rdrei.android.dirchooser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the chooser offers: the name suggested for a new folder and whether it may be edited,
 * whether a folder that cannot be written may be chosen, and an optional SD card to browse beside
 * the main storage. Made with builder(); travels in the fragment's arguments.
 */
public class DirectoryChooserConfig implements Parcelable {

    private final String newDirectoryName;
    private final boolean allowNewDirectoryNameModification;
    private final boolean allowReadOnlyDirectory;
    private final boolean hasSDCard;
    private final String sdCardPath;

    private DirectoryChooserConfig(String newDirectoryName, boolean allowNewDirectoryNameModification,
                                   boolean allowReadOnlyDirectory, boolean hasSDCard, String sdCardPath) {
        this.newDirectoryName = newDirectoryName;
        this.allowNewDirectoryNameModification = allowNewDirectoryNameModification;
        this.allowReadOnlyDirectory = allowReadOnlyDirectory;
        this.hasSDCard = hasSDCard;
        this.sdCardPath = sdCardPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    String newDirectoryName() {
        return newDirectoryName;
    }

    boolean allowNewDirectoryNameModification() {
        return allowNewDirectoryNameModification;
    }

    boolean allowReadOnlyDirectory() {
        return allowReadOnlyDirectory;
    }

    boolean hasSDCard() {
        return hasSDCard && sdCardPath != null && !sdCardPath.isEmpty();
    }

    String SDCardPath() {
        return sdCardPath;
    }

    public static class Builder {
        private String newDirectoryName = "";
        private boolean allowNewDirectoryNameModification = true;
        private boolean allowReadOnlyDirectory = false;
        private boolean hasSDCard = false;
        private String sdCardPath;

        public Builder newDirectoryName(String name) {
            this.newDirectoryName = name == null ? "" : name;
            return this;
        }

        public Builder allowNewDirectoryNameModification(boolean allow) {
            this.allowNewDirectoryNameModification = allow;
            return this;
        }

        public Builder allowReadOnlyDirectory(boolean allow) {
            this.allowReadOnlyDirectory = allow;
            return this;
        }

        /**
         * Offers the SD card at SDCardPath beside the main storage.
         */
        public Builder hasSDCard(boolean hasSDCard) {
            this.hasSDCard = hasSDCard;
            return this;
        }

        public Builder SDCardPath(String path) {
            this.sdCardPath = path;
            return this;
        }

        public DirectoryChooserConfig build() {
            return new DirectoryChooserConfig(newDirectoryName, allowNewDirectoryNameModification,
                    allowReadOnlyDirectory, hasSDCard, sdCardPath);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newDirectoryName);
        dest.writeInt(allowNewDirectoryNameModification ? 1 : 0);
        dest.writeInt(allowReadOnlyDirectory ? 1 : 0);
        dest.writeInt(hasSDCard ? 1 : 0);
        dest.writeString(sdCardPath);
    }

    public static final Creator<DirectoryChooserConfig> CREATOR = new Creator<DirectoryChooserConfig>() {
        @Override
        public DirectoryChooserConfig createFromParcel(Parcel in) {
            return new DirectoryChooserConfig(in.readString(), in.readInt() == 1, in.readInt() == 1,
                    in.readInt() == 1, in.readString());
        }

        @Override
        public DirectoryChooserConfig[] newArray(int size) {
            return new DirectoryChooserConfig[size];
        }
    };
}
