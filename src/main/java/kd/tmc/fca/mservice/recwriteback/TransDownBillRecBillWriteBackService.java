/*
 * Points the transfer write-back logic at the fca_transdownbill source entity.
 */
package kd.tmc.fca.mservice.recwriteback;

public class TransDownBillRecBillWriteBackService extends AbstractTransRecBillWriteBackService {

    @Override
    protected String getSrcEntityName() {
        return "fca_transdownbill";
    }
}
