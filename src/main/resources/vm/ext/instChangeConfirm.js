## 机构变更确认页：显示 bsysAdmin，表格加载 newInstbyBusAdminSS.ajax（数组本身）；BSYS 管理员另加载 newInstList.ajax
var model = {
    bsysAdmin: '$!bsysAdmin'
};
document.title = '机构变更确认';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div><div id="newInstList"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'newInstbyBusAdminSS.ajax?f=BSYS.0421', '');
if (model.bsysAdmin === 'Y') {
    jesTable('newInstList', 'newInstList.ajax?f=BSYS.0421', '');
}
