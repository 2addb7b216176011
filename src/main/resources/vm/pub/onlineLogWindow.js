## 在线日志窗口：ClusterReg 与 ViewToTable 把它合并成 onlineLogWindow；页面不显示在线日志，故不输出内容
