## 缓存监控页：显示 ssId、appServer，表格加载 getFirstCacheKey.ajax → firstCacheValues
var model = {
    ssId: '$!{ssId.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}',
    appServer: '$!{appServer.replace('\', '\\').replace("'", "\'").replaceAll('\r?\n|\r', '\\n').replace('<', '\u003c')}'
};
document.title = '缓存监控';
document.body.insertAdjacentHTML('beforeend', '<h3>' + document.title + '</h3><pre id="model"></pre><div id="list"></div>');
document.getElementById('model').textContent = JSON.stringify(model, null, 2);
jesTable('list', 'getFirstCacheKey.ajax?f=BSYS.0425.getFirstCacheKey&ssId=' + encodeURIComponent(model.ssId), 'firstCacheValues');
jesForm('按子系统查询', 'getFirstCacheKey.ajax?f=BSYS.0425.getFirstCacheKey', ['ssId=' + model.ssId], {list: 'list', root: 'firstCacheValues'});
jesForm('缓存内容', 'getCacheByKey.ajax?f=BSYS.0425.getCacheByKey', ['start=0', 'limit=100', 'cacheKey', 'cacheSearckKey']);
jesForm('缓存明细树', 'cacheDetailTree.ajax?f=BSYS.0425.cacheDetailTree', ['cacheKey', 'parentKey']);
