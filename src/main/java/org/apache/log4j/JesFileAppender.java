package org.apache.log4j;

/**
 * JES 的日志文件 Appender：按日期滚动的文件（DailyRollingFileAppender），在 log4j.properties 中声明，
 * 默认名称 jeslog。
 */
public class JesFileAppender extends DailyRollingFileAppender {
}
