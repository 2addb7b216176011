/*
 * Serves the expendV page and two AJAX endpoints for it. One returns a page of V messages with its
 * total count; the other returns the subsystems. The page and both endpoints share the parameter
 * value f=BSYS.0420 and differ only by path, and all queries go to ExpendVService.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.ExpendVService;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.DictionaryService;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller


public class ExpendVController {
	@Autowired
	ExpendVService expendVService;
    @Autowired
    private DictionaryService dictionaryService;
    @Autowired
    private DictionaryMapper dictionaryMapper;
    @RequestMapping(value = "expendV.do", params = "f=BSYS.0420")
    public String showExtendV(ModelMap modelMap) {
    	// The model map is passed as the template context, so at merge time it holds only this
    	// empty-key entry before "content" is added.
    	modelMap.put("","");
    	modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/expendV.js", modelMap));
    	// This view name is "nojspDownload", unlike the "nojsp" used by the other pages.
    	return "nojspDownload";
    }
    
    @ResponseBody 
    @RequestMapping(value = "selectExpendVMsg.ajax", params = "f=BSYS.0420")
    public Map<String, Object> selectExpendVMessage (@RequestParam Map<String,String> params,@RequestParam("start") int start,@RequestParam("limit") int limit) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("total", expendVService.selectCount(params));
        map.put("VMessageList", expendVService.selectVMessages(new RowBounds(start,limit),params));
        return map;
    }
    @ResponseBody 
    @RequestMapping(value = "getSubSystems.ajax", params = "f=BSYS.0420")
    public List<Map<String, Object>> getSubSystems(){
    	// Returns the subsystem rows as they come from the service.
    	return expendVService.selectSubSystem();
    }

    
}
