// MRAID 2.0 for the syrodex SDK's MRDCreativeView: the creative's calls become mraid://COMMAND?ARGS
// navigations that the view handles; the view sets properties and state back through _set,
// _setState and _fire.
(function () {
  var state = 'loading', listeners = {};
  var props = {placementType: 'inline', viewable: false, screenSize: {width: 0, height: 0},
    maxSize: {width: 0, height: 0}, currentPosition: {x: 0, y: 0, width: 0, height: 0},
    expandProperties: {width: -1, height: -1, useCustomClose: false, isModal: true},
    resizeProperties: {width: 0, height: 0, offsetX: 0, offsetY: 0, allowOffscreen: true},
    orientationProperties: {allowOrientationChange: true, forceOrientation: 'none'}};
  function call(command, args) {
    var query = [];
    for (var key in args || {}) query.push(encodeURIComponent(key) + '=' + encodeURIComponent(args[key]));
    window.location.href = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
  }
  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).slice().forEach(function (f) { f.apply(null, args); });
  }
  function copy(o) { return JSON.parse(JSON.stringify(o)); }
  window.mraid = {
    getVersion: function () { return '2.0'; },
    getState: function () { return state; },
    getPlacementType: function () { return props.placementType; },
    isViewable: function () { return props.viewable; },
    supports: function () { return false; },
    addEventListener: function (event, f) { (listeners[event] = listeners[event] || []).push(f); },
    removeEventListener: function (event, f) {
      listeners[event] = f ? (listeners[event] || []).filter(function (g) { return g !== f; }) : [];
    },
    getScreenSize: function () { return copy(props.screenSize); },
    getMaxSize: function () { return copy(props.maxSize); },
    getCurrentPosition: function () { return copy(props.currentPosition); },
    getDefaultPosition: function () { return copy(props.currentPosition); },
    getExpandProperties: function () { return copy(props.expandProperties); },
    setExpandProperties: function (p) { for (var k in p) props.expandProperties[k] = p[k]; },
    getResizeProperties: function () { return copy(props.resizeProperties); },
    setResizeProperties: function (p) { for (var k in p) props.resizeProperties[k] = p[k]; },
    getOrientationProperties: function () { return copy(props.orientationProperties); },
    setOrientationProperties: function (p) {
      for (var k in p) props.orientationProperties[k] = p[k];
      call('setOrientationProperties', props.orientationProperties);
    },
    useCustomClose: function (custom) { props.expandProperties.useCustomClose = custom; },
    open: function (url) { call('open', {url: url}); },
    close: function () { call('close'); },
    expand: function () { call('expand'); },
    resize: function () { call('resize', {width: props.resizeProperties.width, height: props.resizeProperties.height}); },
    playVideo: function (url) { call('playVideo', {url: url}); },
    _set: function (name, value) { props[name] = value; },
    _setState: function (newState) { state = newState; fire('stateChange', state); },
    _fire: fire
  };
})();
