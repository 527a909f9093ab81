/*
 * Points the transfer write-back logic at the fca_transupbill source entity.
 */
package kd.tmc.fca.mservice.recwriteback;

public class TransUpBillRecBillWriteBackService extends AbstractTransRecBillWriteBackService{
    @Override
    protected String getSrcEntityName() {
        return "fca_transupbill";
    }
}
