/*
 * Gives static code a way to look up localized messages. Spring calls setMessageSource on the
 * managed instance, which stores the source in a static field that getMessage reads. A call made
 * before injection returns the default text.
 */
package jes.subsystem.s;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 国际化消息的静态入口；MessageSource 由 Spring 注入。
 */
@Component
public class MessagesSupport implements MessageSourceAware {
    /**
     * Static and volatile, so a source injected on one thread is seen by static callers on any
     * other thread.
     */
    private static volatile MessageSource messageSource;

    public void setMessageSource(MessageSource ms) {
        messageSource = ms;
    }

    /** code 的消息；没有该 code 或没有 MessageSource 时返回 defaultMessage。locale 为 null 时取当前请求的区域。 */
    public static String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
        // Reading the field once into a local makes the null check and the lookup use the same
        // source.
        MessageSource ms = messageSource;
        if (ms == null) {
            return defaultMessage;
        }
        return ms.getMessage(code, args, defaultMessage, locale != null ? locale : LocaleContextHolder.getLocale());
    }
}
