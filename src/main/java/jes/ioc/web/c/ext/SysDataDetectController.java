/*
 * Keeps one static list of detection checks, starting with the memory and file checks and extended
 * at startup with each check the detect service finds in Spring. Each entry is tagged with its
 * position in the list as its id. The page handler sends the list as JSON to a script template,
 * the single-test handler runs one check by that id, and the export handler passes the whole list
 * to the service.
 */
package jes.ioc.web.c.ext;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import jes.ext.util.FileDectect;
import jes.ext.util.MemoryDectect;
import jes.ioc.s.ext.DectectService;
import jes.ioc.s.ext.SysDataDetectService;
import jes.tools.Dectect;
import jes.tools.DectectResult;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SysDataDetectController {

	@Autowired
	private SysDataDetectService sysDataDetectService;

	@Autowired
	private DectectService dectectService;

	/**
	 * The list is static, so it is shared across instances; ids match list positions only because
	 * entries are appended and never removed.
	 */
	private static List<Dectect> testList = new LinkedList<Dectect>();

	static {
		testList.add(new MemoryDectect().setId(testList.size()));
		testList.add(new FileDectect().setId(testList.size()));
	}

	@PostConstruct
	public void init() {
		Collection<Dectect> values = dectectService.getAllDectectInSpring();
		for (Dectect d : values) {
			// The id is the size before adding, so with the two built-in checks in place, the
			// first Spring check gets id 2.
			testList.add(d.setId(testList.size()));
		}
	}

	@RequestMapping(value = "sysDataDetect.do", params = { "f=BSYS.0405" })
	public String viewToSysData(ModelMap mm) {
		Map<String, Object> map = new HashMap<>();
		map.put("tList", StringUtil.jsonFromObject(testList));
		mm.put("content",
				TextTemplateUtil.mergingByClassPath(
						"vm/ext/sysDataDetect.js", map));
		return "nojspDownload";
	}

	@RequestMapping(value = "doSingleSysDectect.ajax", params = { "f=BSYS.0405" })
	private @ResponseBody
	DectectResult doSingleSysDectect(@RequestParam("testId") int testId) {
		// testId is used directly as a list index, so a value outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		return testList.get(testId).test();
	}

	@RequestMapping(value = "exportExcel.ajax", params = { "f=BSYS.0405.exportExcel" })
	public @ResponseBody
	void exportExcel(HttpServletResponse response) {
		sysDataDetectService.export(response, testList);
	}

}
