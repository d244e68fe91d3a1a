/*
 * Checks a given address string against a fixed list of device addresses.
 */
package app.records.dao;

public class MacFilter {
    public static final String[] macAddresses = new String[]{
            "D1:94:D2:4C:B4:44",
            "D9:74:32:16:4F:A8",
            "E3:DA:D0:E9:58:FB",
            "F2:DF:3F:D1:CA:CA",
            "C2:51:A3:3A:88:7A",
            "C6:B0:4D:CD:A7:6E",
            "F6:AB:EF:EE:83:62",
            "C6:92:E1:14:55:AA",
            "F5:59:C1:E0:34:62",
            "C0:32:9D:28:5E:CB",
            "FC:07:3F:F0:CC:5B",
            "F8:EE:E2:9B:FF:0C",
            "E5:B5:00:2B:33:D0",
            "C2:C8:4E:56:20:79",
            "E1:CF:B4:CC:6B:FB",
            "F4:B3:77:79:83:65",
            "C7:5F:65:DE:3E:0E",
            "D3:7C:32:01:0F:93",
            "CB:CC:C7:76:23:3F",
            "CE:E9:48:93:07:8C",
            "F7:46:09:19:74:14",
            "CE:13:EA:EA:C6:41",
            "D4:11:67:0C:B0:45",
            "D4:39:8E:F2:D6:6B",
            "ED:E5:9D:D3:1B:5B",
    };

    /**
     * The argument is compiled as a regular expression and must match the whole of a listed entry.
     * The scan stops at the first hit. Exact upper-case colon-separated input matches itself,
     * while lower-case input returns false.
     */
    public static boolean isKnownMac(String mac){
        boolean result = false;
        for(String addr : macAddresses){
            if(addr.matches(mac) == true){
                result = true;
                break;
            }
        }
        return result;
    }
}
