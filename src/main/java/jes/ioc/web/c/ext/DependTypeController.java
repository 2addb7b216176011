/*
 * Manages dependency types through a page and four AJAX endpoints. The page is a merged script
 * template, and the endpoints list, delete, update and add types. Each request is chosen by path
 * plus a parameter f that starts with BSYS.0412, and all data work goes to DependTypeService.
 */
package jes.ioc.web.c.ext;

import java.util.List;

import jes.ext.entity.DependType;
import jes.ioc.s.ext.DependTypeService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DependTypeController {
	@Autowired
	private DependTypeService dependTypeService;

	@RequestMapping(value="dependType.do",params="f=BSYS.0412")
	public String dependType(ModelMap mm){
		// The model map itself is the template context, so at merge time it holds only this entry.
		// The merged text is then stored back into the same map under "content".
		mm.put("","");
        mm.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/dependtype.js", mm));
		return "nojsp";
	}
	
	@RequestMapping(value="dependTypeList.ajax",params="f=BSYS.0412.dependTypeList")
	@ResponseBody
	public List<DependType> dependTypeList(){
		// Returns the type list directly as the JSON body, with no wrapping key.
		return dependTypeService.getDependTypeList();
	}
	
	@ResponseBody
	@RequestMapping(value="delDependType.ajax",params="f=BSYS.0412.delDependType")
	public EasyResult4FormSubmit delDependType(@RequestParam("id") String id){
		// A reply is true only when at least one row was deleted; the update and add handlers
		// below use the same row-count rule.
		int result = dependTypeService.delDependType(id);
		return  result > 0? new EasyResult4FormSubmit(true):new EasyResult4FormSubmit(false);
	}
	
	@ResponseBody
	@RequestMapping(value="updateDependType.ajax",params="f=BSYS.0412.updateDependType")
	public EasyResult4FormSubmit updateDependType(DependType dependType){
		int result = dependTypeService.updateDependType(dependType);
		return  result > 0? new EasyResult4FormSubmit(true):new EasyResult4FormSubmit(false);
	}
	
	@ResponseBody
	@RequestMapping(value="addDependType.ajax",params="f=BSYS.0412.addDependType")
	public EasyResult4FormSubmit addDependType(DependType dependType){
		int result = dependTypeService.addDependType(dependType);
		return  result > 0? new EasyResult4FormSubmit(true):new EasyResult4FormSubmit(false);
	}
	
	
}
