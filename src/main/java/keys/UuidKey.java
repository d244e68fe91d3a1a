/*
 * Wraps a UUID so that map lookups compare UUID values: both equality and hashing delegate to it.
 */
package keys;

import java.util.UUID;

public class UuidKey {

    public UUID uuid;

    public UuidKey(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals (Object arg){
        return (uuid.equals(((UuidKey) arg).uuid));
    }

    @Override
    public int hashCode() { return uuid.hashCode(); }

}
