/*
 * Tree node for the summary relationship tree that adds three string fields to TreeNodeModel: the
 * node's own institution id and its calculation and operator flags. Tree building and the JSON
 * rules come unchanged from the parent class.
 */
package jes.pub.model;

/**
 * 汇总关系树节点，附带本机构号与计算/运算标志。
 */
public class SummaryTreeNodeMode extends TreeNodeModel {

    private String ownId;

    private String calcFlag;

    private String operatorFlag;

    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    public String getCalcFlag() {
        return calcFlag;
    }

    public void setCalcFlag(String calcFlag) {
        this.calcFlag = calcFlag;
    }

    public String getOperatorFlag() {
        return operatorFlag;
    }

    public void setOperatorFlag(String operatorFlag) {
        this.operatorFlag = operatorFlag;
    }
}
