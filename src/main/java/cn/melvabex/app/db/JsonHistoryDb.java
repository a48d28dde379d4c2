/*
 * Holder for a JSON text payload cached under a kind key.
 */
package cn.melvabex.app.db;

public class JsonHistoryDb {

    public String json;
    public String kind;
}
