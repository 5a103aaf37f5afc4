// Stand-in for Google Play services' Api: a named token that GoogleApiClient.Builder.addApi accepts; O is its options type.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
