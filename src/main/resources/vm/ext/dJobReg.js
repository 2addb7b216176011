## 分布式作业注册页：显示 ssIds、dependTypeList、runConfig（JSON）与 djobReg_delButton（脚本文本），表格加载 dJobRegList.ajax → dJobs
var model = {
    ssIds: #if($ssIds)$ssIds#{else}null#end,
    dependTypeList: #if($dependTypeList)$dependTypeList#{else}null#end,
    runConfig: #if($runConfig)$runConfig#{else}null#end,
    djobReg_delButton: '$!{djobReg_delButton.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '分布式作业注册';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'dJobRegList.ajax?f=BSYS.0411.dJobRegList', 'dJobs');
