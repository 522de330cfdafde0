/*
 * Keeps a TransferLog record on disk until it is saved to the database. addTicket serializes the
 * record to a file under baseDir/apiName/depositLog, then saves it through the Hibernate DAO.
 * afterPropertiesSet and saveLogDb scan that directory and retry the files found. persistTicket
 * deletes a file once its save succeeds and otherwise renames it with a .failed.log suffix.
 * afterPropertiesSet must run first, because it sets filePath, which scan and writeFile both use.
 */
package com.api.base;

import com.yk.member.domain.TransferLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.framework.support.hibernate.GenericHibernateDao;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 存款日志的记录入库<br>
 * 入库通过文件持久化的方式实现<br>
 * 
 *    整个逻辑是:
 *    1. 将存款记录对象持久化到磁盘文件，再写入数据库
 *    2. afterPropertiesSet()读取磁盘的已持久化的记录，并写入数据库
 *    3. 写入数据库成功后，删除文件；失败时重命名为.failed.log
 * 
 */
public class DepositLogPersistBean <T extends TransferLog> implements InitializingBean,
        DisposableBean {
    private static final Logger logger = Logger.getLogger(DepositLogPersistBean.class);
    private DepositLogPersistTxManager depositLogPersistTxManager ;
    /**
     * File names are millisecond timestamps; writeFile moves a name that would repeat on to the next
     * millisecond, so no file replaces another.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Last millisecond used for a file name; it is only read and changed while holding the lock on
     * df.
     */
    private long lastFileTime = 0;
    /**
     * Root under which the depositLog directory is built; set through setBetcancleRoot, otherwise
     * the working directory.
     */
    private File baseDir;  
    /**
     * Directory path ending in a separator; file names are appended to it directly.
     */
    private String filePath = null;
    private String apiName = null ;

    /**
     * DAO that persistTicket saves records through.
     */
    private GenericHibernateDao genericHibernateDao;
    
	/**
	 * Deserializes one saved file and prints it; readFile needs no other field, so no Spring setup
	 * is required.
	 */
	public static void main(String[] args) {
		DepositLogPersistBean<TransferLog> depositLogBean = new DepositLogPersistBean<TransferLog>();
		TransferLog log = depositLogBean.readFile("C://Users//demo-user//Desktop//log//20150227151655771.failed.log");
		System.out.println(log);
	}
	
    /**
     * The file is written before the database save, so if the save throws, the record stays on
     * disk as a .failed.log file and the exception reaches the caller.
     */
    public void addTicket(T ticket) throws Exception {
        String file = writeFile(ticket);
        
        persistTicket(ticket, file);
    }
    
    public void setGenericHibernateDao(GenericHibernateDao genericHibernateDao) {
        this.genericHibernateDao = genericHibernateDao;
    }
    
	/**
	 * 读取文件并保存<br>
	 * 保存成功删除文件，失败则重命名文件<br> 
	 * 
	 * 
	 * @param file
	 * @throws Exception 
	 */
	private Exception persistTicket(T ticket,String file) throws Exception{
	    
	    try {
            // A non-null ticket is the object addTicket just wrote; the scans pass null so the
            // record is read back from the file.
            T t = ticket != null ? ticket : readFile(file);
            genericHibernateDao.saveOrUpdate(t);
            deleteFile(file);
            return null;
        }catch (Exception e) {
            logger.error("persist depositLog to database failed! file: " + file,e);
            // Renaming before rethrowing keeps the record on disk for a later scan.
            renameFile(file);
            throw e;
        }
	}
	
	/**
	 * 记录保存日志到数据库
	 * @throws Exception
	 */
	public void saveLogDb()throws Exception{
		// The count of 100 only sets the list's initial capacity; every listed file is still
		// retried.
		List<String> files = scan(this.filePath,100);
        for(String f : files){
            try{
                // Each file is tried on its own, so one failure does not stop the rest.
                persistTicket(null,f);
            }catch(Exception e){
            	// f already contains failed.log, so renameFile left it in place for the next scan.
                logger.error("afterPropertiesSet.savelog to db fail,file >> "+f);
            }
        }
	}
    
    /**
     * 启动时 读取文件路径，准备入库
     */
    public void afterPropertiesSet() throws Exception {
        // Must run before the scan, because it sets filePath.
        processFilePath();
        
        List<String> files = scan(this.filePath,0);
        for(String f : files){
            // 读取文件并保存
            // 保存成功，删除文件；失败，不删除
            try{
                persistTicket(null,f);
            }catch(Exception e){
            	// A file that fails again stays for the next scan.
                logger.error("afterPropertiesSet.savelog to db fail,file >> "+f);
            }
        }
        
    }
    
    /**
     * 关闭
     */
    public void destroy()
            throws Exception {
        // ignore

    }
    
    /**
     * Builds filePath as baseDir, then apiName, then depositLog, each followed by a separator,
     * creating missing directories and throwing IOException when a path is a file or not writable.
     * With baseDir /data and apiName x, filePath becomes /data/x/depositLog/ where the separator
     * is /.
     */
    private void processFilePath() throws Exception {
        if(baseDir == null){
            baseDir = new File(System.getProperty("user.dir"));
        }
        // 文件不存在位置，就创建
        if (baseDir.exists()) {
            if (baseDir.isDirectory() == false) {
                throw new IOException(baseDir + "' exists but is not a directory");
            }
            if (baseDir.canWrite() == false) {
                throw new IOException("Directory '" + baseDir + "' cannot be written to");
            }
        } else {
            // mkdir creates only this last level; the subdirectories below are made with mkdirs.
            baseDir.mkdir();
        }
        // 创建sub包
        String directory = baseDir.getAbsolutePath();

        // The separator is added only when missing, so a root path such as / is not doubled.
        if (!directory.endsWith(File.separator)) {
            directory += File.separator;
        }
        // apiName is concatenated as is, so it has to be set before startup; a null value becomes
        // the literal segment null.
        directory += this.apiName+File.separator+"depositLog"+File.separator;
        
        File file = new File(directory);
        if (file.exists()) {
            if (file.isDirectory() == false) {
                throw new IOException(file + "' exists but is not a directory");
            }
            if (file.canWrite() == false) {
                throw new IOException("Directory '" + file + "' cannot be written to");
            }
        } else {
            file.mkdirs();
        }
        if(logger.isInfoEnabled()){
        	logger.info("persist depositLog to file path: " + file);
        }
        
        this.filePath = directory;
    }

    
    /**
     * 扫描路径下文件名含扩展名的文件
     * 
     * 当fileCount==0，列表初始容量取文件数<br>
     * 否则，列表初始容量取fileCount<br>
     * 
     * @param directory
     * @param fileCount
     * @return
     */
    private List<String> scan(String directory,int fileCount){
        
        File root = new File(directory);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Accepts names with a dot after the first character, such as names ending in
                // .failed.log; the timestamp names writeFile creates contain no dot.
                return name.indexOf('.') > 0;
            }
        };
        File[] files = root.listFiles(filter);
        
        int len = files.length;
        if(fileCount != 0){
        	len = fileCount;
        }
        
        List<String> list = new ArrayList<String>(len);
        
        for(File f : files){
            list.add(f.getAbsolutePath());
        }
        return list;
    }
    
	private String writeFile(T ticket) {
		String fileName;
		synchronized (df) {
			// Each call gets a later millisecond than the one before: if two calls arrive at clock
			// time 1000, the first gets 1000 and the second max(1001, 1000) = 1001. The same lock
			// also serializes use of df, since SimpleDateFormat keeps shared internal state.
			lastFileTime = Math.max(lastFileTime + 1, System.currentTimeMillis());
			fileName = df.format(new Date(lastFileTime));
		}

		String fullpath = this.filePath+fileName;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		FileOutputStream out = null;
		try {
			// The object is serialized into memory first, so the file is only opened once
			// serialization has succeeded.
			bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(ticket);
            out = new FileOutputStream(fullpath);
            bos.writeTo(out);
            bos.flush();
		}catch (IOException e) {
            // Wrapped as unchecked, so addTicket stops before any database save.
            throw new RuntimeException("write depositLog to file failed",e);
        }finally{
        	 // Each close ignores IOException, so one failing close does not skip the others.
        	 closeQuietly(out);
        	 closeQuietly(oos);
             closeQuietly(bos);
        }
		if(logger.isInfoEnabled()){
			logger.info("write depositLog to file success! file name: "+ fileName);
		}
		return fullpath;
	}
	
	/**
     * 序列化读对象
     * 
     * @param fileFullPath
     */
	@SuppressWarnings("unchecked")
	private T readFile(String fileFullPath){
	    ObjectInputStream ois = null;
	    FileInputStream file = null;
	    try{
	        file = new FileInputStream(fileFullPath);
            ois = new ObjectInputStream(file);
	        Object obj = ois.readObject();
	        // After erasure the cast checks for TransferLog, so a file holding another type throws
	        // ClassCastException here.
	        return (T) obj;
	    }catch (IOException e) {
            // Read and class errors become RuntimeException, which persistTicket catches before
            // renaming the file.
            throw new RuntimeException("read depositLog failed",e);
        }catch (ClassNotFoundException e) {
	        throw new RuntimeException("class not found!",e);
        }finally{
            closeQuietly(file);
            closeQuietly(ois);
        }
	    
	}
	
	/**
     * 删除文件
     * 
     * @param fileFullPath
     */
    private void deleteFile(String fileFullPath){
        File file = new File(fileFullPath);
        // Missing files are skipped, so a second delete of the same path does nothing.
        if(file.exists()){
        	logger.info("delete depositfile ,file >> "+fileFullPath);
            file.delete();
        }
    }
    
    /**
     * 重命名文件
     * 
     * @param fileFullPath
     */
    private void renameFile(String fileFullPath){
        File file = new File(fileFullPath);
        // The check stops repeated suffixes: a file already renamed to name.failed.log keeps that
        // name when it fails again in a later scan.
        if(file.exists() && file.getName().indexOf("failed.log")<0){
            String newpath = fileFullPath + ".failed.log";
            file.renameTo(new File(newpath));
        }
    }

    private static void closeQuietly(Closeable closeable) {  
        try {  
          if (closeable != null) {  
            closeable.close();  
          }  
        }  
        catch (IOException ioe) {  
          // ignore  
        }  
      } 
    
    /**
     * Sets baseDir, which processFilePath reads at startup.
     */
    public void setBetcancleRoot(File betcancleRoot) {  
        this.baseDir = betcancleRoot;  
    }
    
    /**
     * Any value set here is replaced by processFilePath during afterPropertiesSet.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DepositLogPersistTxManager getDepositLogPersistTxManager() {
        return depositLogPersistTxManager;
    }

    public void setDepositLogPersistTxManager(
            DepositLogPersistTxManager depositLogPersistTxManager) {
        this.depositLogPersistTxManager = depositLogPersistTxManager;
    }

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
}
