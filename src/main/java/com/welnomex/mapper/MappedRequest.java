/*
 * Immutable pair of drs and crs strings.
 */
package com.welnomex.mapper;

public class MappedRequest {

    private String drs;
    private String crs;

    public MappedRequest(String drs, String crs) {
        this.drs = drs;
        this.crs = crs;
    }

    public String getDRS() {
        return drs;
    }

    public String getCRS() {
        return crs;
    }
}
