/*
 * Collects version text for display, either from every regular file directly inside a directory or
 * from jar entries whose names contain version. Both methods return a list of maps, with num
 * holding the file name and context holding the content read by readVersionInfo. readVersionInfo
 * joins lines with </br> and closes the reader it is given.
 */
package jes.ioc.s.ext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service()
public class VersionService {
	private static final Logger logger = Logger.getLogger(VersionService.class);

	public List<Map<String, String>> jesVersionInfo(String path) throws FileNotFoundException, IOException {

		List<Map<String, String>> list = new ArrayList<>();

		File files = new File(path);
		// A path that is missing or not a directory gives an empty list. Subdirectories are
		// skipped rather than searched, and File.list gives no guaranteed order.
		if (files.isDirectory()) {
			for (String fileName : files.list()) {
				File f = new File(path + File.separator + fileName);
				if (f.isDirectory())
					continue;
				Map<String, String> tempMap = new HashMap<>();
				tempMap.put("num", fileName);
				// The stream opened here is closed inside readVersionInfo; an I/O error propagates
				// to the caller.
				tempMap.put("context",
						readVersionInfo(
								new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))));

				list.add(tempMap);
			}
		}

		return list;
	}

	/**
	 * 读取jar包中名称含version的文件
	 */
	public List<Map<String, String>> jarVersionInfo(String jarPathName) {
		JarFile jarFile = null;
		List<Map<String, String>> list = new ArrayList<>();
		InputStream input = null;
		try {
			jarFile = new JarFile(jarPathName);

			Enumeration<JarEntry> entrys = jarFile.entries();

			while (entrys.hasMoreElements()) {
				Map<String, String> versionMap = new HashMap<>();
				ZipEntry jar = entrys.nextElement();
				// The match is case-sensitive and runs on the full entry path, so a file under a
				// folder whose name contains version also qualifies.
				if (jar.getName().contains("version") && !jar.isDirectory()) {
					versionMap.put("num", getFileName(jar.getName()));
					versionMap.put("context", readVersionInfo(
							new BufferedReader(new InputStreamReader(jarFile.getInputStream(jar), "UTF-8"))));
					list.add(versionMap);
				}
			}

			return list;
		} catch (IOException e) {
			logger.error("subJarInfo(String, String)", e); //$NON-NLS-1$
			// An unreadable jar gives null, while a readable jar without matches gives an empty
			// list.
			return null;
		} finally {
			try {
				// The jar is closed only after every entry is read, because the streams from
				// jarFile.getInputStream depend on the open jar.
				if (jarFile != null)
					jarFile.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				logger.error("subJarInfo(String, String)", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * 按行读取版本信息内容
	 */
	public String readVersionInfo(BufferedReader input) throws IOException {
		StringBuffer context = new StringBuffer();
		String line = "";
		// Each line gets a trailing </br>, so lines a and b become a</br>b</br>. The loop stops
		// when the call returns null.
		while ((line = (String) SafeUtil.executeQuietly("input.readLine()", new Object[] { "input", input })) != null) {
			context.append(line);
			context.append("</br>");
		}
		input.close();

		return context.toString();
	}

	private String getFileName(String path) {
		if (StringUtil.isNullValue(path))
			return path;
		int index = path.lastIndexOf(".");
		// Drops the first eight characters and the last extension: META-INF/version.txt has its
		// dot at 16, giving /version. A path with no dot, or with its last dot before index 8, is
		// returned unchanged.
		return index < 8 ? path : path.substring(8, index);
	}
}
