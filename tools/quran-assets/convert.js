// Builds the Quran assets the app reads from the npm package quran-json (CC-BY-4.0):
//   src/main/assets/quran_full.json          (loadQuranAsset: Arabic text + English translation)
//   src/main/assets/translations/<code>.json  (TranslationManager: {"surahs":{"1":[{"text":...}]}})
// Node standard library only. Installs the package with `npm ci` when node_modules lacks it.
// Usage: node tools/quran-assets/convert.js [outDir]   (default: src/main/assets)
'use strict';
const fs = require('fs');
const path = require('path');
const { execSync } = require('child_process');

const here = __dirname;
const outDir = path.resolve(process.argv[2] || path.join(here, '..', '..', 'src', 'main', 'assets'));
const dist = path.join(here, 'node_modules', 'quran-json', 'dist');
// The hub's translation options that the package holds; Malay (ms) is not in it.
const TRANSLATIONS = ['id', 'bn', 'ur'];

if (!fs.existsSync(path.join(dist, 'quran_en.json'))) {
  execSync('npm ci --no-audit --no-fund', { cwd: here, stdio: 'inherit' });
}

const full = path.join(outDir, 'quran_full.json');
const stamp = fs.statSync(path.join(here, 'package-lock.json')).mtimeMs;
if (fs.existsSync(full) && fs.statSync(full).mtimeMs >= stamp &&
    TRANSLATIONS.every((c) => fs.existsSync(path.join(outDir, 'translations', c + '.json')))) {
  process.exit(0);
}

const read = (f) => JSON.parse(fs.readFileSync(path.join(dist, f), 'utf8'));
const en = read('quran_en.json');
let globalNo = 0;
const surahs = en.map((s) => ({
  number: s.id,
  name: s.name,
  englishName: s.transliteration,
  englishNameTranslation: s.translation,
  numberOfAyahs: s.total_verses,
  revelationType: s.type === 'medinan' ? 'Medinan' : 'Meccan',
  ayahs: s.verses.map((v) => ({
    number: ++globalNo,
    numberInSurah: v.id,
    arabicText: v.text,
    translation: v.translation,
  })),
}));
fs.mkdirSync(path.join(outDir, 'translations'), { recursive: true });
fs.writeFileSync(full, JSON.stringify({ surahs }));

for (const code of TRANSLATIONS) {
  const out = {};
  for (const s of read('quran_' + code + '.json')) out[s.id] = s.verses.map((v) => ({ text: v.translation }));
  fs.writeFileSync(path.join(outDir, 'translations', code + '.json'), JSON.stringify({ surahs: out }));
}
console.log('quran assets: ' + surahs.length + ' surahs, ' + globalNo + ' ayahs -> ' + outDir);
