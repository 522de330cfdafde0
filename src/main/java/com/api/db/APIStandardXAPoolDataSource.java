/*
 * Pool data source that decodes the configured password before storing it.
 */
package com.api.db;

import com.i3ring.Decoder;

import org.apache.log4j.Logger;
import org.enhydra.jdbc.pool.StandardXAPoolDataSource;

/**
 * 支持加密的数据源<br>
 * 
 *
 */
public class APIStandardXAPoolDataSource extends StandardXAPoolDataSource {

    private Logger logger = Logger.getLogger(APIStandardXAPoolDataSource.class);
    private static final long serialVersionUID = -7677391563707166561L;

    /**
     * On decoding failure the error is logged and printed, and the password keeps its previous
     * value.
     */
    public void setPassword(String password) {
        try {
            password = decrypt(password);
            this.password = password;
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    private String decrypt(String encrtypted) throws Exception {

        // Each call builds and initializes a fresh Decoder with a fixed key.
        Decoder de = new Decoder();
        de.initialize("<DECODER_KEY>");
        return de.decode(encrtypted);
    }
}
