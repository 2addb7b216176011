/*
 * Shows the scheduled tasks registered in SchedulerTaskRunner: a script page, plus a list giving
 * each task's settings, status and next execution date. The next date comes from the task's last
 * run date, or today if it has not run yet. The frequency advances that date, and the task's
 * offset in days shifts the result.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.AbstractScheduledTask;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.SchedulerTaskRunner;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SchedulerTaskViewController {
    @Autowired
    private SchedulerTaskRunner schedulerTaskRunner;

    @RequestMapping(value = "schedulerTask.do", params = "f=BSYS.0415")
    public String scheduler(ModelMap mm) {
        mm.put("", "");
        // This page uses the "nojsp4js" view and puts the script under "jsContent" rather than
        // "content".
        mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/ext/schedulerTask.js", mm));
        return "nojsp4js";
    }

    @RequestMapping(value = "schedulerTaskList.ajax", params = "f=BSYS.0415.schedulerTaskList")
    @ResponseBody
    public List<Map<String, String>> schedulerTaskList() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (AbstractScheduledTask scheduledTask : schedulerTaskRunner.getTasks().values()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("taskId", scheduledTask.getTaskId());
            map.put("lastRunDate", scheduledTask.getLastRunDate());
            FrequenceType ft = scheduledTask.getFrequenceType();
            // The frequency label is read from messages by its value string. Its Chinese name is
            // used when no message exists.
            map.put("frequenceType", MessagesSupport.getMessage("jes-api.jes.tools.frequence.FrequenceType." + ft.getValueString(), null, ft.getCnName(), null));
            map.put("status", scheduledTask.getStatus().name());
            map.put("offsetDay", String.valueOf(scheduledTask.getOffsetDay()));
            map.put("startTime", scheduledTask.getStartTime());
            map.put("nextExcuteTime", getNextExcuteTime(scheduledTask));
            map.put("info", scheduledTask.getInfo());
            result.add(map);
        }
        return result;
    }

    /**
     * A task that has never run takes the data date of today's period. Otherwise it takes the data
     * date of the period after its last run.
     */
    private String getNextExcuteTime(AbstractScheduledTask scheduledTask) {
        String d = scheduledTask.getLastRunDate();
        if (d == null) {
            d = DateUtil.getToday();
        }
        Frequence f = Frequence.getInstance(d, scheduledTask.getFrequenceType());
        String n = null;
        if (scheduledTask.getLastRunDate() == null) {
            n = f.getDataDate();
        } else {
            n = f.next().getDataDate();
        }
        // The data date is moved back by offsetDay days, so with offsetDay 1 the result is the day
        // before n.
        return DateUtil.getOffsetDay(-scheduledTask.getOffsetDay(), n);
    }
}
