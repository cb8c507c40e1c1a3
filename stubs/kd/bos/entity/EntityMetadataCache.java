// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entityKey) {
        return new DynamicObjectType(entityKey);
    }
}
