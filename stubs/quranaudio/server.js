// Stand-in for the Quran ayah audio host (not the real service). Node standard library only.
// GET /quran/audio/<bitrate>/<reciter edition>/<global ayah 1..6236>.mp3 answers a short plain
// placeholder clip (0.6 s, 8 kHz mono 16-bit WAV tone, pitch varying with the ayah number), so
// playback, autoplay to the next ayah and the media notification can run here. Anything else: 404.
// Usage: node stubs/quranaudio/server.js [port]   (default 54330; 0 picks a free port)
// Prints "LISTENING <port>" once it accepts connections.
'use strict';
const http = require('http');

function clip(ayah) {
  const rate = 8000, samples = Math.round(rate * 0.6);
  const freq = 330 + (ayah % 12) * 20;
  const data = Buffer.alloc(samples * 2);
  for (let i = 0; i < samples; i++) {
    const fade = Math.min(1, i / 400, (samples - i) / 400);
    data.writeInt16LE(Math.round(Math.sin(2 * Math.PI * freq * i / rate) * 8000 * fade), i * 2);
  }
  const h = Buffer.alloc(44);
  h.write('RIFF', 0); h.writeUInt32LE(36 + data.length, 4); h.write('WAVE', 8);
  h.write('fmt ', 12); h.writeUInt32LE(16, 16); h.writeUInt16LE(1, 20); h.writeUInt16LE(1, 22);
  h.writeUInt32LE(rate, 24); h.writeUInt32LE(rate * 2, 28); h.writeUInt16LE(2, 32); h.writeUInt16LE(16, 34);
  h.write('data', 36); h.writeUInt32LE(data.length, 40);
  return Buffer.concat([h, data]);
}

const server = http.createServer((req, res) => {
  const m = /^\/quran\/audio\/\d+\/[\w.-]+\/(\d+)\.mp3$/.exec(req.url.split('?')[0]);
  const ayah = m ? Number(m[1]) : 0;
  if (req.method !== 'GET' && req.method !== 'HEAD' || ayah < 1 || ayah > 6236) {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    return res.end('not found');
  }
  const body = clip(ayah);
  res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': body.length });
  res.end(req.method === 'HEAD' ? undefined : body);
});
server.listen(Number(process.argv[2] || 54330), '127.0.0.1', () => {
  console.log('LISTENING ' + server.address().port);
});
