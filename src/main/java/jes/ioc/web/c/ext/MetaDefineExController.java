/*
 * Serves an admin page listing metadata-definition records in pages, with deletion of selected
 * object ids or of all of them, all through MetaDefineExService. The page script is merged from a
 * Velocity template with the BSYS delete button's ExtJS snippet injected.
 */
package jes.ioc.web.c.ext;

import java.util.Map;

import jes.pub.model.ButtonModel;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.MetaDefineExService;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MetaDefineExController {

    @Autowired
    private MetaDefineExService metaDefineExService;
    @Autowired
    private ButtonService buttonService;

    @RequestMapping(value = "metaDefineEx.do", params = "f=BSYS.0407")
    public String metaDefineEx(ModelMap mm) {
        EasyMap<String, String> map = new EasyMap();
        // Looks up the BSYS delete button so its ExtJS snippet can be placed into the merged
        // script as buttonModel.
        ButtonModel buttonModel = buttonService.getButtonByKey("BSYS", "objIds.DelButton");
        map.putValue("buttonModel", buttonModel.getExtJsSimpleScript());
        mm.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/metaDefineEx.js", map));
        return "nojsp";
    }

    @RequestMapping(value = "getMetaDefineEx.ajax", params = "f=BSYS.0407")
    @ResponseBody
    private Map<String, Object> getMetaDefineEx(@RequestParam("start") int start, @RequestParam("limit") int limit) {
        return metaDefineExService.select(start, limit);
    }

    @RequestMapping(value = "deleteObjIds.ajax", params = "f=BSYS.0407.deleteObjIds")
    @ResponseBody
    public String deleteObjIds(@RequestParam("objIds") String[] objIds) {
        int result = metaDefineExService.deleteObjIds(objIds);
        // The service's returned count is sent back as plain text, e.g. "3".
        return String.valueOf(result);
    }

    @RequestMapping(value = "deleteAllObjIds.ajax", params = "f=BSYS.0407.deleteAllObjIds")
    @ResponseBody
    public String deleteAllObjIds() {
        int result = metaDefineExService.deleteAllObjIds();
        return String.valueOf(result);
    }
}
