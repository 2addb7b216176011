/*
 * Sums total and usable space over every file system root, reports both in GB to two decimals, and
 * sets percent to the used share.
 */
package jes.ext.util;

import java.io.File;

import jes.tools.Dectect;
import jes.tools.DectectResult;
import jes.utils.StringUtil;

public class FileDectect extends Dectect{

    @Override
    public String getName()
    {
        return "硬盘空间的使用情况";
    }

    @Override
    public DectectResult test(){
        DectectResult dr=new DectectResult();
        
        File[] fs=File.listRoots();
        double total=0;
        float useable=0;
        for(File f:fs){
            
            total+=f.getTotalSpace();
            useable+=f.getUsableSpace();
        }
        
        double t=total/1024/1024/1024;
        double u=useable/1024.0/1024.0/1024.0;
        dr.setMsg("存储空间一共有"+StringUtil.doubleToString(t,2)+"GB，剩余"+StringUtil.doubleToString(u,2)+"GB");
        // Used share times 100: 500 GB total with 100 GB usable gives 80; with no roots, 0/0 makes
        // it NaN.
        dr.setPercent((1-(useable*1.0)/(total*1.0))*100);
        return dr;
    }
}
