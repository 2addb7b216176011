/*
 * Looks up every Dectect bean in the Spring context on each call instead of caching them.
 */
package jes.ioc.s.ext;

import java.util.Collection;

import jes.tools.Dectect;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 容器中所有的系统检测项（Dectect bean）。
 */
@Service
public class DectectService {

    @Autowired
    private ApplicationContext applicationContext;

    public Collection<Dectect> getAllDectectInSpring() {
        // Includes beans of subtypes; the collection is empty when none exist.
        return applicationContext.getBeansOfType(Dectect.class).values();
    }
}
