/*
 * Reply carrying a list of receipts, typed with the task Receipt class.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.task.receipt.Receipt;

import java.util.List;

public class ReceiptListResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public List<Receipt> receiptList;
    }

}
