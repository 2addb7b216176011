/*
 * Finds plugin interfaces on the classpath and pairs each with the Spring beans that implement it.
 * getPluginMap scans package jes on every call for interfaces that carry the plugin annotation. It
 * loads each one with the context's class loader and asks the context for all beans of that type.
 * An interface that cannot be loaded is logged and left out.
 */
package jes.subsystem.s;

import java.util.LinkedHashMap;
import java.util.Map;

import jes.pub.annotation.PluginDesc;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

/**
 * 插件：包 jes 下标注了 @PluginDesc 的接口，及实现它们的 Spring bean。
 */
@Service
public class PluginService {

    private static final Logger logger = Logger.getLogger(PluginService.class);

    @Autowired
    private ApplicationContext applicationContext;

    /** 插件接口 → (bean 名 → bean)；没有实现的接口对应空 Map。 */
    public Map<Class, Map<String, Object>> getPluginMap() {
        // The default candidate check rejects interfaces. This override accepts only interfaces,
        // so concrete classes that carry the annotation are not returned.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
                return beanDefinition.getMetadata().isInterface();
            }
        };
        // The two false flags mean the annotation must sit directly on the type. A meta-annotation
        // does not count, and neither does an annotation on a super-interface.
        scanner.addIncludeFilter(new AnnotationTypeFilter(PluginDesc.class, false, false));
        Map<Class, Map<String, Object>> result = new LinkedHashMap<Class, Map<String, Object>>();
        for (BeanDefinition bd : scanner.findCandidateComponents("jes")) {
            try {
                Class<?> iface = ClassUtils.forName(bd.getBeanClassName(), applicationContext.getClassLoader());
                // The beans are copied into a new ordered map, so each interface gets its own map.
                result.put(iface, new LinkedHashMap<String, Object>(applicationContext.getBeansOfType(iface)));
            } catch (ClassNotFoundException e) {
                logger.warn("加载插件接口失败:" + bd.getBeanClassName(), e);
            }
        }
        return result;
    }
}
