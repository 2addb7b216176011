## 缓存监控页：显示 ssId、appServer，表格加载 getFirstCacheKey.ajax → firstCacheValues
var model = {
    ssId: '$!{ssId.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}',
    appServer: '$!{appServer.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '缓存监控';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getFirstCacheKey.ajax?f=BSYS.0425.getFirstCacheKey&ssId=' + encodeURIComponent(model.ssId), 'firstCacheValues');
