/* Stand-in, see com.google.android.gms.auth.api.Auth: a saved sign-in (id, password, account name). */
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {

    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String id;
    private final String password;
    private final String name;

    /**
     * The id is not checked here, so a null or empty id builds a Credential; the real Credential
     * rejects both.
     */
    Credential(String id, String password, String name) {
        this.id = id;
        this.password = password;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(password);
        out.writeString(name);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public static class Builder {
        private final String id;
        private String password;
        private String name;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Credential build() {
            return new Credential(id, password, name);
        }
    }
}
