/*
 * Runs as a stand-alone main outside the Android lifecycle: it creates a DesUtils from a fixed key
 * string the same way Application does and passes one fixed hex string to decrypt. Each step
 * prints its own exception, and the decrypted value is discarded.
 */
package idiom;

import com.jaldeto.util.DesUtils;

public class TestDome {

    private static String[] answer = new String[0];

    public static void main(String[] args) {
        DesUtils des = null;
        try {
            des = new DesUtils("YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //解密
        try {
            des.decrypt("7e40eca5029ca0fea54ae34f530cbd5bd5aa114bb7a50ab40bca85ba2ca5c0be8dfd92ed2bb9f5cca342f7c419aed1b8d5fc02c380dccc1f0bc746147c6138cad9d785eb2697ae5c7110a34e559494a6b90baf7e789038955083ae0656024d41b6c3e1785fae82bc91eaadd4cfa76fee9ddbcbeb8ef0d3f5ed5ad76521c2e3af8dd217b0293f99bfbc81fa1520a14a03a7b314997177672977e7b2d905d88652820ee4ad3775a3f26496fb0c1b842db550eb78a194d54289507ac45df63017134f5896d75eb729536e137c3d0969e81d");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
