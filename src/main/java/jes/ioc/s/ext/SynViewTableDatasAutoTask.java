/*
 * A scheduled task that synchronises materialised-view tables through ViewToTableService and logs
 * the result. A blank task config uses the no-argument sync; otherwise the config string is passed
 * through to the service.
 */
package jes.ioc.s.ext;

import jes.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 同步可物化视图数据自动化任务服务
 */
@Service
public class SynViewTableDatasAutoTask extends jes.pub.runtime.Runnable {
	private static final Logger logger = LoggerFactory.getLogger(SynViewTableDatasAutoTask.class);

	@Autowired
	private ViewToTableService viewToTableService;

	@Override
	public void run(String taskConfig) {
		if(StringUtils.isBlank(taskConfig)){
			logger.info("同步已物化的视图："+viewToTableService.synViewTableDatas());
		}else{
			logger.info("同步已物化的视图："+viewToTableService.synViewTableDatas(taskConfig));
		}
		
	}

}
