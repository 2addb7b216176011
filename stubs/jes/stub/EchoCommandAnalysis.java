/*
 * Stand-in for an application plug-in a platform user would write for the socket servers: it answers each
 * received line with "ECHO:" + the upper-cased line and the line's length.
 */
package jes.stub;

import jes.ext.factory.SocketCommandAnalysis;

import org.springframework.stereotype.Component;

/**
 * 回显命令解析：每收到一行，返回 "ECHO:" + 大写内容 + " LENGTH:" + 长度。
 */
@Component("echoCommandAnalysis")
public class EchoCommandAnalysis extends SocketCommandAnalysis {

    @Override
    public Object analysisCommand(Object command) {
        String line = String.valueOf(command);
        return "ECHO:" + line.toUpperCase() + " LENGTH:" + line.length();
    }
}
