## 系统数据检测页：显示 tList（JSON），每项检测一张表：doSingleSysDectect.ajax?testId=序号 → DectectResult
var model = {
    tList: #if($tList)$tList#{else}[]#end
};
document.title = '系统数据检测';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
model.tList.forEach(function (t, i) {
    var h = document.createElement('h4');
    h.textContent = t.name;
    var d = document.createElement('div');
    d.id = 'test' + i;
    document.body.appendChild(h);
    document.body.appendChild(d);
    jesTable(d.id, 'doSingleSysDectect.ajax?f=BSYS.0405&testId=' + i, '');
});
jesForm('导出 Excel', 'exportExcel.ajax?f=BSYS.0405.exportExcel', [], {download: true});
