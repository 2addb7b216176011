package jes.ext.util;

import jes.tools.Dectect;
import jes.tools.DectectResult;

public class MemoryDectect extends Dectect
{

	@Override
	public String getName()
	{
		return "JVM内存的使用情况";
	}

	@Override
	public DectectResult test()
	{

		Runtime run = Runtime.getRuntime();
		
		String version = System.getProperty("java.version");
		String vendor = System.getProperty("java.vendor");
		
		long max=run.maxMemory();
		long free=run.freeMemory();
		// usable is max minus the used part of the committed heap (total minus free), and it is
		// reported as the remaining memory, rounded to four decimals of a MB.
		long usable=max-(run.totalMemory()-free);
		
		DectectResult dr = new DectectResult();

		// Percent is used over max, so 100 MB used of 400 MB max gives 25.
		dr.setPercent((max-usable)*1f/max*100);
		dr.setMsg(
				"java版本"+version+",供应商"+vendor+
				",内存一共有" + max / 1024.0 / 1024.0 + "MB,剩余可用内存"+Math.round(usable /1024.0 / 1024.0 * 10000) / 10000.0+"MB."+
				 Runtime.getRuntime().availableProcessors()+"核心.");
		return dr;
	}
}
