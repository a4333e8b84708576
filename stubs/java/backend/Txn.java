/*
 * Backend stand-in (see Backend): one line of the ledger that every money job writes and every report reads.
 * A line moves one wallet of one user: drcr "Dr" takes cost from it, "Cr" adds cost to it.
 */
package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class Txn {
    public long id;
    public String user;
    public LocalDateTime time = LocalDateTime.now();
    /** What the line is: "Recharge" (services and bills), "Money Transfer", "Credit", "Debit", "Add Money", "Order". */
    public String category = "";
    /** The service as the app names it (Mobile, DTH, Electricity ...), or "" */
    public String service = "";
    public String opcode = "";
    public String opname = "";
    public String number = "";
    /** Face amount; cost is what moved on the wallet (amount less commission plus surcharge). */
    public BigDecimal amount = BigDecimal.ZERO;
    public BigDecimal cost = BigDecimal.ZERO;
    public BigDecimal comm = BigDecimal.ZERO;
    public BigDecimal surcharge = BigDecimal.ZERO;
    public String wallet = "Main";
    public String drcr = "Dr";
    public BigDecimal opening = BigDecimal.ZERO;
    public BigDecimal closing = BigDecimal.ZERO;
    public String status = "Success";
    public String remark = "";
    /** The other user of a transfer between users, or "". */
    public String other = "";
    /** Anything else a job keeps: bank, ifsc, account, beneficiary name, transfer type, operator's reference... */
    public Row extra = new Row();
}
