/*
 * Mutable holder pairing a value with its owner object; batch connections in ReadWriteSQLProvider
 * keep these in a map keyed by string.
 */
package org.brilelia.utils.sql;

public class ClientLinkValueInfo {
    private Object fValue;
    private Object fOwner;

    public ClientLinkValueInfo() {
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object aValue) {
        fValue = aValue;
    }

    public Object getOwner() {
        return fOwner;
    }

    public void setOwner(Object aOwner) {
        fOwner = aOwner;
    }

}
