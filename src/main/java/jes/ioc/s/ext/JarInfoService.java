/*
 * Reads colon-separated key/value lines into a map, from a plain file or from one entry inside a
 * jar, and also formats a file's modification time and a byte count. Both readers go through
 * readFile, which closes the reader. The QR code method cuts text into 1000-character pieces and
 * renders each as a PNG in a per-user temp folder. It returns the encrypted file paths in the
 * result object it is given.
 */
package jes.ioc.s.ext;

import com.google.zxing.WriterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jes.ext.entity.QRCode;
import jes.ext.util.QRCodeUtil;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.third.JesEncrypter;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class JarInfoService {
	private static final Logger logger =Logger.getLogger(JarInfoService.class);

	/**
	 * Returns the file's map plus a Build-Time entry taken from its modification time, which
	 * replaces any Build-Time line read from the file; a read failure is logged and gives null.
	 */
	public Map<String, String> getJarInfo(String fileName) {
		File f = new File(fileName);
		try {
			Map<String, String> jarInfoMap = readFile(new BufferedReader(new FileReader(f)));
			jarInfoMap.put("Build-Time", getLastModifyDate(f));
			return jarInfoMap;
		} catch (FileNotFoundException e) {
			logger.error("getJarInfo(String)", e);
		} catch (IOException e) {
			logger.error("getJarInfo(String)", e);
		}
		return null;
	}

	//时间格式转换
	public String getLastModifyDate(File f) {
		// File.lastModified gives 0 for a missing file, so a missing file is formatted as the
		// epoch instant rather than raising an error.
		long lastModified = f.lastModified();
		return DateUtil.formatDateTime(new Date(lastModified),"yyyy-MM-dd HH:mm:ss");
	}

	//文件大小转换
	public String getFileSize(long size){
		DecimalFormat df = new DecimalFormat("#.##");
		int kb = 1024;
		double digit = 1.0;

		if (size < 10 * kb) {
			return String.valueOf(size);
		} else if ( size < 2 * kb * kb){
			return df.format(size / (kb * digit)) + "KB";
		} else {
			return  df.format(size / (kb * kb * digit)) + "MB";
		}
	}

	/**
	 * Reads the named entry as UTF-8 lines; any failure, including an entry name absent from the
	 * jar, is logged and returns null, and the finally block closes the jar and the stream.
	 */
	public  Map<String, String> subJarInfo(String jarPathName, String filePathName){
		JarFile jarFile = null;
		InputStream input = null;
		try {
			jarFile = new JarFile(jarPathName);
			JarEntry entry = jarFile.getJarEntry(filePathName);
			 input = jarFile.getInputStream(entry);
			return readFile(new BufferedReader( new InputStreamReader(input,"UTF-8")));
		} catch (Exception e) {
			logger.error("no MANIFEST.MF file has been found in [{"+ jarPathName +"}],please check it !" , e);
			return null;
		}finally{
			try {
				if(jarFile != null){
					jarFile.close();
				}
				if(input != null){
					input.close();
				}
			} catch (IOException e) {
				logger.error("subJarInfo(String, String)", e);
			}
		}
	}

	/**
	 * Splits each line at the first colon only, so a value keeps any later colons. Lines without a
	 * colon are skipped, and a repeated key keeps its last value. A read error is thrown; otherwise
	 * the reader it was given is closed.
	 */
	public Map<String, String> readFile(BufferedReader input) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String value = "";
		String s = "";
		while((s=input.readLine())!=null){
			String[] split = s.split(":" ,2);
			if(split.length>1&&split[0]!=null){
				// With limit 2 the split yields at most two parts, so "Main-Class: a.B" gives key
				// "Main-Class" and value " a.B", keeping the leading space because nothing trims
				// it.
				value = split[1]+(split.length==3?":"+split[2]:"");
				map.put(split[0], value);
			}
		}
		input.close();
		return map;
	}

	/**
	 * Every call first wipes the user's QRCode temp folder, so files from the user's earlier calls are
	 * gone. Empty content gives an empty path list.
	 */
	public EasyResult4FormSubmit generateQRCode(String content , String type , String targetText ,EasyResult4FormSubmit r){
		List<String> filePaths = new ArrayList<String>();
		String QRCodeFilePath = FileUtil.TEMP_PATH_NAME+"QRCode/"+LoginManager.getUserId()+"/";
		File filePath = new File(QRCodeFilePath);
		if(!filePath.exists()){
			filePath.mkdirs();
		}else{
			FileUtil.deleteDir(filePath);
			filePath.mkdirs();
		}
		//每1000个字符生成一个二维码
		int count = content.length()/1000;
		if(content.length()%1000!=0){
			count++;
		}
		for (int i =1;i<=count ;i++ ) {
			String targetContent = content.substring((i-1)*1000,(i*1000>=content.length()?content.length():i*1000));
			String qrCodeFile = QRCodeFilePath+DateUtil.getFullTimeStamp()+i;
			QRCode qrCode =new QRCode();
			qrCode.setContent(targetContent);
			qrCode.setHeight(500);
			qrCode.setWidth(500);
			qrCode.setFileFormat("png");
			qrCode.setFilePath(qrCodeFile+".png");
			qrCode.setEncode("GBK");
			try {
				QRCodeUtil.generateQRCode(qrCode);
				// Paths go back encrypted by JesEncrypter with the "filePath" key, not as plain
				// file system paths.
				filePaths.add(JesEncrypter.encrypt(qrCode.getFilePath(),"filePath"));
			}catch (WriterException e){
				//内容无法编码时拆成两半分别生成
				int half = qrCode.getContent().length()/2;
				try {
					qrCode.setContent(targetContent.substring(0,half));
					qrCode.setFilePath(qrCodeFile+"(1).png");
					QRCodeUtil.generateQRCode(qrCode);
					filePaths.add(JesEncrypter.encrypt(qrCode.getFilePath(),"filePath"));

					qrCode.setContent(targetContent.substring(half));
					qrCode.setFilePath(qrCodeFile+"(2).png");
					QRCodeUtil.generateQRCode(qrCode);
					filePaths.add(JesEncrypter.encrypt(qrCode.getFilePath(),"filePath"));
				}catch (Exception e1){
					logger.warn("",e);
					r.setMsg("二维码生成失败！");
				}
			}
			catch (Exception e){
				logger.warn("",e);
				r.setMsg("二维码生成失败！");
			}
		}
		r.setResult(new EasyMap().putValue("filePath",filePaths));
		return r;
	}
}
