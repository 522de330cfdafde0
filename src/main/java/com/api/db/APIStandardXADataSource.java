/*
 * XA data source whose password setter decodes the configured value before storing it.
 */
package com.api.db;

import com.i3ring.Decoder;

import org.apache.log4j.Logger;
import org.enhydra.jdbc.standard.StandardXADataSource;

/**
 * 支持加密的数据源<br>
 * 
 *
 */
public class APIStandardXADataSource extends StandardXADataSource {

    private Logger logger = Logger.getLogger(APIStandardXADataSource.class);
    private String dbUrl;
	private static final long serialVersionUID = 1787992021154357783L;

	/**
	 * If decoding throws, the error is logged and printed, and the password keeps its previous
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

        // A new Decoder is created and initialized with a fixed key on each call.
        Decoder de = new Decoder();
        de.initialize("<DECODER_KEY>");
        return de.decode(encrtypted);
    }

	public String getDbUrl() {
		return dbUrl;
	}

}
