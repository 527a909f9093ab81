/*
 * Stand-in for the platform's metadata service: the entity types known are those of the rows saved.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.exception.KDBizException;

public class MetadataServiceHelper {

    public static IDataEntityType getDataEntityType(String number) {
        IDataEntityType type = InMemoryDatabase.getType(number);
        if (type == null) {
            throw new KDBizException("实体“" + number + "”不存在。");
        }
        return type;
    }
}
